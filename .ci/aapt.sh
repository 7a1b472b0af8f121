#!/usr/bin/env bash
# Build step (run by maven-antrun in the initialize phase): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, and makes R and the
# resource apk with aapt from src/main/res and every AAR's res/.
# Usage: aapt.sh <aar dir> <R source dir> <target dir> <framework-res.apk>
set -euo pipefail
aars=$1 gen=$2 target=$3 frameworkRes=$4
cd "$(dirname "$0")/.."
unpacked=$target/aars-unpacked
mkdir -p "$unpacked" "$gen"
res=() packages=(com.basic.framework)
for scope in compile runtime test; do
    [ -d "$aars/$scope" ] || continue
    if [ "$scope" = test ]; then classes=$target/test-classes; else classes=$target/classes; fi
    for aar in "$aars/$scope"/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$frameworkRes" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
