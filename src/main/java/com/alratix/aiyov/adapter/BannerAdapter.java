/*
 * Declares an empty class with no fields or methods.
 */
package com.alratix.aiyov.adapter;

public class BannerAdapter
{
}
