#!/bin/sh
# Unpacks the classes of every AAR dependency into target/classes, then lets aapt make R and the
# resource apk that Robolectric reads.
set -e
mkdir -p target/aar target/classes target/generated-sources/r target/classes/com/android/tools
for a in target/aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")" classes.jar 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../aar/$(basename "$d")/classes.jar"); fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages com.seltefen.stwingpsmarinelibrary:com.seltefen.util:com.seltefen.common
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_custom_package=com.seltefen.dkwnew_zealand\n' "$PWD" \
  > target/classes/com/android/tools/test_config.properties
