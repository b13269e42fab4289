#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aar/{main,test}: main-scope
# classes go to <target>/classes (the compile class path), every scope's to <target>/aar/classes
# (surefire's extra class path). Then Debian's aapt links src/main/res with the main AARs'
# resources into <target>/resources.ap_ and writes the R classes to <target>/generated-sources/r.
set -euo pipefail
target=$1
framework=$2
out=$target/aar/unpacked
rm -rf "$out" "$target/aar/classes" "$target/generated-sources/r"
mkdir -p "$out" "$target/aar/classes" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' 'module-info.class' -d "$target/aar/classes"
      [ "$scope" = main ] && unzip -qo "$jar" -x 'META-INF/*' 'module-info.class' -d "$target/classes"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package pl.zenteno.kurswalut ${extra:+--extra-packages "$extra"}
