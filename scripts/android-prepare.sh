#!/usr/bin/env bash
# The Android part of the Maven build, run by exec-maven-plugin in generate-sources.
#
#   android-prepare.sh BASEDIR BUILD_DIR CLASSES_DIR GEN_DIR
#
# 1. Unzips every AAR that maven-dependency-plugin copied to BUILD_DIR/aar-files and puts its classes.jar
#    (and libs/*.jar) content into CLASSES_DIR, which puts it on the compile and the test class path.
# 2. Unpacks the viewpagerindicator apklib and copies its sources into GEN_DIR (compiled with the app).
#    IcsLinearLayout's private hasDividerBeforeChildAt clashes with a hidden method of android-all: renamed.
# 3. Runs Debian's aapt: R.java for com.alratix.aiyov, me.nereo.multi_image_selector and every library
#    package that has resources, into GEN_DIR, and the resource package BUILD_DIR/resources.ap_ that
#    Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
#    Resource order: src/main/res, stubs/res, then each library's res (the first one wins).
# Installs aapt, android-framework-res (and unzip) with apt-get when they are missing.
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD_DIR=${2:?build dir}
CLASSES_DIR=${3:?classes dir}
GEN_DIR=${4:?generated sources dir}

APP_PACKAGE=com.alratix.aiyov
# Packages of the app's own tree whose code reads its own R (besides the manifest's package).
APP_EXTRA_PACKAGES=me.nereo.multi_image_selector
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

log() { echo "[android-prepare] $*"; }

# ---- tools -------------------------------------------------------------------------------------
missing=()
command -v aapt >/dev/null 2>&1 || missing+=(aapt)
[ -f "$FRAMEWORK_RES" ] || missing+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
    log "installing ${missing[*]} with apt-get"
    SUDO=
    if [ "$(id -u)" != 0 ] && command -v sudo >/dev/null 2>&1; then SUDO=sudo; fi
    export DEBIAN_FRONTEND=noninteractive
    $SUDO apt-get update -q
    $SUDO apt-get -o DPkg::Lock::Timeout=600 install -y -q "${missing[@]}"
fi

AAR_FILES="$BUILD_DIR/aar-files"
AAR_DIR="$BUILD_DIR/aar"
APKLIB_DIR="$BUILD_DIR/apklib"
mkdir -p "$AAR_DIR" "$APKLIB_DIR" "$CLASSES_DIR" "$GEN_DIR"

package_of() {   # package= of a text AndroidManifest.xml
    [ -f "$1" ] || return 0
    sed -n 's/.*package[[:space:]]*=[[:space:]]*"\([^"]*\)".*/\1/p' "$1" | head -n 1
}

has_res() {      # a res dir with at least one file
    [ -d "$1" ] && [ -n "$(find "$1" -type f -print -quit)" ]
}

RES_ARGS=()
EXTRA_PACKAGES=$APP_EXTRA_PACKAGES

# ---- AARs --------------------------------------------------------------------------------------
STAMP="$BUILD_DIR/aar/.classes-extracted"
extract_classes=1
if [ -f "$STAMP" ] && [ -z "$(find "$AAR_FILES" -newer "$STAMP" -type f 2>/dev/null)" ] \
        && [ -n "$(find "$CLASSES_DIR" -name '*.class' -print -quit)" ]; then
    extract_classes=0
fi

shopt -s nullglob
for aar in "$AAR_FILES"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$AAR_DIR/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ "$extract_classes" = 1 ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d "$CLASSES_DIR"
        done
    fi
    if has_res "$dir/res"; then
        RES_ARGS+=(-S "$dir/res")
    fi
    # an R for every library whose code may read its own R: it has res, or its R.txt names resources
    if has_res "$dir/res" || [ -s "$dir/R.txt" ]; then
        pkg=$(package_of "$dir/AndroidManifest.xml")
        if [ -n "$pkg" ]; then EXTRA_PACKAGES="$EXTRA_PACKAGES:$pkg"; fi
    fi
done
if [ "$extract_classes" = 1 ]; then touch "$STAMP"; fi

# ---- apklibs -----------------------------------------------------------------------------------
for apklib in "$AAR_FILES"/*.apklib; do
    name=$(basename "$apklib" .apklib)
    dir="$APKLIB_DIR/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$apklib" -d "$dir"
    if [ -d "$dir/src" ]; then
        # only the Java sources; its libs/ (an old support jar) are ignored
        (cd "$dir/src" && find . -name '*.java' -print0 | xargs -0 -r cp --parents -t "$GEN_DIR")
    fi
    if has_res "$dir/res"; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(package_of "$dir/AndroidManifest.xml")
        if [ -n "$pkg" ]; then EXTRA_PACKAGES="$EXTRA_PACKAGES:$pkg"; fi
    fi
done

# IcsLinearLayout declares a private hasDividerBeforeChildAt, which clashes with android-all's hidden one.
ICS="$GEN_DIR/com/viewpagerindicator/IcsLinearLayout.java"
if [ -f "$ICS" ]; then
    sed -i 's/\bhasDividerBeforeChildAt\b/icsHasDividerBeforeChildAt/g' "$ICS"
fi

# ---- aapt --------------------------------------------------------------------------------------
APP_RES=()
for d in "$BASEDIR/src/main/res" "$BASEDIR/stubs/res"; do
    if has_res "$d"; then APP_RES+=(-S "$d"); fi
done
ASSETS=()
if [ -d "$BASEDIR/src/main/assets" ]; then ASSETS=(-A "$BASEDIR/src/main/assets"); fi

EXTRA_PACKAGES=$(echo "$EXTRA_PACKAGES" | tr ':' '\n' | awk 'NF && !seen[$0]++' | paste -sd: -)
log "aapt: R for $APP_PACKAGE:$EXTRA_PACKAGES"
AAPT_LOG="$BUILD_DIR/aapt.log"
status=0
aapt package -f -m --auto-add-overlay \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK_RES" \
    --extra-packages "$EXTRA_PACKAGES" \
    -J "$GEN_DIR" \
    -F "$BUILD_DIR/resources.ap_" >"$AAPT_LOG" 2>&1 || status=$?
# the libraries' PNGs carry a harmless colour-profile warning
grep -v 'libpng warning: iCCP: known incorrect sRGB profile' "$AAPT_LOG" || true
if [ "$status" != 0 ]; then
    log "aapt failed (exit $status)"
    exit "$status"
fi
