/*
 * Holds a rating summary as five text values, set either all at once through the five-argument
 * constructor or one by one through setters. Nothing is parsed, totalled or checked, so count3,
 * count4 and count5 need not add up to commentCount.
 */
package com.alratix.aiyov.bean;

public class CommentSummaryEntity {

    private String commentCount;
    private String count5;
    private String count4;
    private String count3;
    private String representCount;

    /**
     * Arguments run commentCount, count3, count4, count5, representCount, which differs from field
     * order; a positional call such as ("10","2","3","5","1") sets count5 to "5" and
     * representCount to "1".
     */
    public CommentSummaryEntity(String commentCount,String count3,String count4,String count5,String representCount){
        this.commentCount = commentCount;
        this.count3 = count3;
        this.count4 = count4;
        this.count5 = count5;
        this.representCount = representCount;
    }

    public CommentSummaryEntity() {
    }

    public String getRepresentCount() {
        return representCount;
    }

    public void setRepresentCount(String representCount) {
        this.representCount = representCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getCount5() {
        return count5;
    }

    public void setCount5(String count5) {
        this.count5 = count5;
    }

    public String getCount4() {
        return count4;
    }

    public void setCount4(String count4) {
        this.count4 = count4;
    }

    public String getCount3() {
        return count3;
    }

    public void setCount3(String count3) {
        this.count3 = count3;
    }


}
