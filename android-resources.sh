#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files, puts their classes into target/classes,
# generates R with aapt (the app's resources first, then each library's) and writes the resource
# apk and the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
        done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valvilio.camera1900retrocameravintagecamerafilter
PROPS
