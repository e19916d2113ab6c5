#!/usr/bin/env bash
# Links the app's resources with those of its AARs through Debian's aapt into target/resources.ap_
# (with the assets), writes the AARs' R classes, and unpacks the AARs' classes onto the class path.
set -euo pipefail
target=$1
aars=$target/aars
gen=$target/generated-sources/aapt
mkdir -p "$gen" "$target/classes" "$target/test-classes" "$aars/unpacked"
res_args=()
pkgs=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -e "$aars/main/$(basename "$aar")" ] && continue
        dir=$aars/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt v1 takes no <id name=".."/>: write it as an id item.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
            res_args+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
    -A src/main/assets -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
# The app's own R is the committed R.java.
rm -f "$gen/com/dorvovan/sdkdemo/R.java"
