#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs listed in <target>/aars.txt, copies their
# classes into <target>/classes, makes their resources (written for aapt2) readable by Debian's aapt 1,
# then aapt writes R for the app and every library package, and <target>/resources.ap_ with the assets.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/aars" "$gen" "$target/classes"
res=()
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir=$target/aars/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        rm -rf "$dir"/res/*-v[3-9][0-9]
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
            s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
