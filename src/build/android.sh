#!/bin/sh
# The Android build steps Maven lacks, run by `mvn` in generate-sources after the AARs are copied
# to target/aars: AAR classes go into target/classes, every AAR's resources are linked with the
# app's by aapt2 against Debian's framework-res.apk, R is generated for the app and each library
# package, and Robolectric is pointed at the linked resources and the manifest.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/flat $T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $T/flat $T/aar-x $T/generated-sources/r
PACKAGES=""
for AAR in $T/aars/*.aar; do
    NAME=$(basename "$AAR" .aar)
    DIR=$T/aar-x/$NAME
    if [ ! -d "$DIR" ]; then
        mkdir -p "$DIR"
        unzip -q -o "$AAR" -d "$DIR"
    fi
    [ -f "$DIR/classes.jar" ] && unzip -q -o "$DIR/classes.jar" -d $T/classes
    if [ -d "$DIR/res" ] && [ -n "$(find "$DIR/res" -type f | head -1)" ]; then
        aapt2 compile --dir "$DIR/res" -o "$T/flat/$NAME.zip"
        PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$DIR/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES:$PKG"
    fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
LIBS=""
for F in $T/flat/*.zip; do
    [ "$F" != "$T/flat/app.zip" ] && LIBS="$LIBS -R $F"
done
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml -I $FRAMEWORK \
    --auto-add-overlay $LIBS -R $T/flat/app.zip --java $T/generated-sources/r \
    --extra-packages "${PACKAGES#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.melrovo.ldmap
EOF
