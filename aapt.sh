#!/bin/bash
# generate-sources step (cwd = project dir), after copy-dependencies put the AARs into target/aar/{main,test}:
# unzips each AAR's classes into target/aar-classes/{main,test} (on kotlinc's and surefire's class path), links the
# app's and the main AARs' res with aapt into R.java for every package and target/resources.ap_, and writes
# Robolectric's test_config.properties.
set -euo pipefail
PKG="$1"; B="$PWD"; T="$B/target"
rm -rf "$T/aar-classes" "$T/aar-x"; mkdir -p "$T/aar-classes/main" "$T/aar-classes/test" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=(-S "$B/src/main/res"); PKGS=()
for a in "$T"/aar/main/*.aar; do
  x="$T/aar-x/$(basename "$a" .aar)"; mkdir -p "$x"; unzip -qo "$a" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes/main"; done
  # androidx AARs repeat their support 28 twins' resources (aapt refuses both): only their R classes are made
  case "$(basename "$x")" in androidx.*) ;; *) [ -d "$x/res" ] && RES+=(-S "$x/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for a in "$T"/aar/test/*.aar; do unzip -qo "$a" classes.jar -d "$T/aar-x/test"; unzip -qo "$T/aar-x/test/classes.jar" -d "$T/aar-classes/test"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$PKG
PROPS
