#!/usr/bin/env bash
# Generate-sources step of the Maven build (see the README's Commands and Parts):
# unpacks the AAR dependencies, makes R.java for the app, for com.elvaren.android.filter and for
# every AAR package with Debian's aapt, packs res + assets into target/resources.ap_ and writes
# the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt" "$out/aar-unpacked"

res_args=()
packages=com.elvaren.android.filter
for aar in "$out"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

# AARs that only the tests use (androidx.test:monitor, which Robolectric needs)
for aar in "$out"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$out/aar/$(basename "$aar")" ] && continue
    dir="$out/aar-unpacked/test-$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$out/generated-sources/aapt" \
    --extra-packages "$packages" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=com.cysavan.android.gpulumera
PROPS
