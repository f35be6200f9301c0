#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res and assets for aapt) and runs
# aapt: R.java for the app and each library package, and the resource package Robolectric reads.
# Called by the build (pom.xml, generate-sources) with framework-res.apk as $1.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/res-staging $t/assets $t/generated-sources/r
mkdir -p $t/aar-x $t/res-staging $t/assets $t/generated-sources/r $t/classes $t/test-classes
sargs=() pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar); x=$t/aar-x/$name
  unzip -q -o "$aar" -d "$x"
  dest=$t/classes; case $name in monitor-*) dest=$t/test-classes;; esac
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  [ -d "$x/assets" ] && cp -r "$x/assets/." $t/assets/
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    cp -r "$x/res" $t/res-staging/$name
    find $t/res-staging/$name -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    sargs+=(-S $t/res-staging/$name)
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$1" -A $t/assets -F $t/app.ap_
