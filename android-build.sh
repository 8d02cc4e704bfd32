#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: put the AARs' classes on the class path and
# compile the resources with Debian's aapt into R and the resource apk that Robolectric loads.
set -euo pipefail
t=target
rm -rf $t/aar-res $t/generated-sources/r && mkdir -p $t/aar-res $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
pkgs=() ; res=()
for aar in $t/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes; [ -f "$t/aars/main/$name.aar" ] || dest=$t/test-classes
  unzip -qo "$aar" classes.jar 'libs/*.jar' AndroidManifest.xml 'res/*' -d "$t/aar-res/$name" || [ $? -eq 11 ]
  for jar in "$t/aar-res/$name"/classes.jar "$t/aar-res/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; fi
  done
  [ "$dest" = $t/classes ] || continue
  pkgs+=("$(grep -o 'package="[^"]*"' "$t/aar-res/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$t/aar-res/$name/res" ] && res+=(-S "$t/aar-res/$name/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
