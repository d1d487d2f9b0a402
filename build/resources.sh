#!/bin/sh
# Unpacks the classes of every AAR dependency into target/classes, then lets aapt make R (for the app's
# packages and for each AAR's own package) and the resource apk that Robolectric reads.
set -e
mkdir -p target/aar target/classes target/generated-sources/r target/classes/com/android/tools
RES=""; PKGS="com.seltefen.stwingpsmarinelibrary:com.seltefen.util:com.seltefen.common"
for a in target/aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")" classes.jar res AndroidManifest.xml 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../aar/$(basename "$d")/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    for v in "$d"/res/values*/values*.xml; do [ -f "$v" ] && sed -i 's#<id name=\("[^"]*"\)/>#<item type="id" name=\1/>#g; s#<id name=\("[^"]*"\)></id>#<item type="id" name=\1/>#g' "$v"; done
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages $PKGS
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_custom_package=com.seltefen.dkwnew_zealand\n' "$PWD" \
  > target/classes/com/android/tools/test_config.properties
