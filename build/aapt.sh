#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and generates R with aapt.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/aar-classes" "$T/generated-sources/r" "$T/aar-x"
res_args=(); pkgs="com.sf.sdk.core"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir.tmp"
    if [ -f "$dir.tmp/classes.jar" ]; then unzip -q -o "$dir.tmp/classes.jar" -d "$T/aar-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    if [ -d "$dir.tmp/res" ]; then
      grep -rl '<id name=' "$dir.tmp/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
    mv "$dir.tmp" "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$pkgs" -F "$T/resources.ap_"
