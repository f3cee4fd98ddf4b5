#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar/lib (classes go to target/classes, so
# they are on the compile and test class paths) and packages the project's resources together with
# theirs through Debian's aapt, writing R classes for the project and for each library package.
set -euo pipefail
base=$1; target=$2; framework=$3
out=$target/aar/unpacked; gen=$target/generated-sources/r
# nothing to do when the package is newer than the manifest, the resources and the libraries
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" \
    "$target/aar/lib" -newer "$target/resources.ap_" -print -quit)" ] && [ -d "$target/classes/android/support" ]; then
  exit 0
fi
rm -rf "$out" && mkdir -p "$out" "$gen" "$target/classes"
res_args=(-S "$base/src/main/res"); packages=()
for aar in "$target"/aar/lib/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for jar in "$target"/aar/lib/*.jar; do
  [ -e "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*')
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" -F "$target/resources.ap_"
