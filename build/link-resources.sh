#!/usr/bin/env bash
# Links the app's resources with Debian's aapt (aapt1) against the AARs that Maven copied to
# target/aar, puts the AARs' classes on the class path (target/classes) and writes the libraries'
# R sources to target/generated-sources/r. Called by maven-antrun-plugin in generate-sources.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r"

res_args=() packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt1 reads neither <id name=".."/> nor a format on android: attrs in a styleable,
      # and wants "@+id/" where a layout names an id before it is declared.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  --custom-package com.beltetor --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The committed R classes hold the app's ids; aapt's copies would clash with them.
rm -f "$T/generated-sources/r/com/beltetor/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"
