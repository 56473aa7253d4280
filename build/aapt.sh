#!/usr/bin/env bash
# Generates R (the app's and each AAR's) and target/resources.ap_ (resources and assets) with
# Debian's aapt. Run by Maven at generate-sources, after the AARs are unpacked in target/aars/main.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-res
rm -rf "$out" && mkdir -p "$out"
res=() pkgs=()
for d in target/aars/main/*/; do
    name=$(basename "$d")
    [ -n "$(find "$d/res" -type f 2>/dev/null)" ] || continue
    cp -r "$d/res" "$out/$name"
    # this aapt knows <item type="id"> but not the short <id> tag, and its framework has no lStar
    find "$out/$name" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e '/android:lStar/d' {} +
    res+=(-S "$out/$name")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
