#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path and runs Debian's aapt
# over the manifest, src/main/res and the AARs' resources. It writes R.java for the manifest's
# package, every other R package of the code and each AAR's package, the resource APK, and the
# test_config.properties through which Robolectric reads them.
set -euo pipefail
out=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S "$root/src/main/res")
packages=com.smart.system.keyguard:com.quatalio.android.LookWorldShortVideo.infostream:com.smart.app.jijia.QieziFreeNovel:com.smart.system.advertisement:com.evbeto.account:com.evbeto.appupgrade:com.ximalaya.ting.android.miyataopensdk
for aar in "$out"/aar/*.aar "$out"/aar-test/*.aar; do
  if [ ! -d "${aar%.aar}" ]; then unzip -qo "$aar" -d "${aar%.aar}"; fi
done
for dir in "$out"/aar/*/; do
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
for dir in "$out"/aar-test/*/; do
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/test-classes"; fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f --auto-add-overlay -m -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I "$framework" --extra-packages "$packages" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obtatec.filemanager
PROPS
