#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aars/{main,test}: their classes go into the
# build's output (target/classes, or target/test-classes for the test-only ones), where javac and
# Robolectric find them. Then makes the R classes and the binary resource package with Debian's
# aapt, from src/main/res, the manifest and every AAR's resources; Robolectric finds that package
# through com/android/tools/test_config.properties.
# Usage: aapt.sh <target directory>
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$(cd "$1" && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$top/src/main/assets"

res=(-S "$top/src/main/res")
# im.yixin.media imports the app's R under its own package.
packages=im.yixin.media
for scope in main test; do
    output=$target/classes
    [ $scope = test ] && output=$target/test-classes
    for file in "$target/aars/$scope"/*.aar; do
        aar=${file%.aar}
        rm -rf "$aar" && mkdir -p "$aar"
        (cd "$aar" && jar xf "$file")
        (cd "$output" && jar xf "$aar/classes.jar" && rm -rf META-INF)
        [ -d "$aar/res" ] && res+=(-S "$aar/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=im.yixin.family
PROPS
