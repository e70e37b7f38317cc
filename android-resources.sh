#!/bin/sh
# Build step run by Maven (antrun): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path and makes R (app, ad library and support libraries) and the resource
# table for Robolectric with aapt.  $1: the framework-res.apk that aapt links against.
set -e
T=$PWD/target
unpack() { # $1: folder of .aar files, $2: class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && (cd "$2" && jar xf "$j")
        done
    done
    rm -rf "$2/META-INF"
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

res="-S src/main/res"; pkgs="com.tortetra.admobi"
for d in "$T"/aar/main/*/; do
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" $res \
    --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
