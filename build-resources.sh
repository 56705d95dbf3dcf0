#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR's classes into target/classes, then has aapt
# make R (the app's and every library's, final ids) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
framework="$1"
out=target
mkdir -p "$out/classes" "$out/aars" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_args=()
packages=()
IFS=: read -r -a files < "$out/dependency-files.txt" || true
for f in "${files[@]}"; do
  [[ "$f" == *.aar ]] || continue
  dir="$out/aars/$(basename "$f" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || [ $? -le 11 ]; }
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" "${extra[@]}" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cylatec.mv
EOF
