#!/bin/bash
# Runs in generate-sources (exec-maven-plugin, cwd = project basedir), after maven-dependency-plugin
# copy-dependencies put the .aar files into target/aar/main (compile+runtime) and target/aar/test (test-only).
# 1. unzips every AAR; its classes.jar (+ libs/*.jar) go onto the classpath by being unzipped into
#    target/aar-classes/main (test-only AARs: target/aar-classes/test); the pom adds those dirs to
#    kotlinc's -classpath and to surefire's additionalClasspathElements
# 2. links app res + all AAR res with aapt v1 -> R.java for the app + every library package, and target/resources.ap_
# 3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric binary resources
set -euo pipefail
PKG="$1"
B="$PWD"; T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-classes" "$T/aar-x"; mkdir -p "$T/aar-classes/main" "$T/aar-classes/test" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
unz() { unzip -qo "$1" -d "$2"; }
RES=(-S "$B/src/main/res"); PKGS=()
explode() { # $1 = aar file, $2 = classes destination; echoes the exploded dir
  local x="$T/aar-x/$(basename "$1" .aar)"
  rm -rf "$x"; mkdir -p "$x"; unzip -qo "$1" -d "$x"
  [ -f "$x/classes.jar" ] && unz "$x/classes.jar" "$2"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$2"; done
  echo "$x"
}
for a in "$T"/aar/main/*.aar; do
  x=$(explode "$a" "$T/aar-classes/main")
  # androidx 1.0.0 AARs (pulled by play-services 17+/19) carry the same resources as their support 28.0.0
  # twins; linking both makes aapt fail ("Attribute ... already defined with incompatible format"), so only
  # their R classes are generated (via --extra-packages), from the support copies of the resources
  case "$(basename "$x")" in androidx.*) ;; *) [ -d "$x/res" ] && RES+=(-S "$x/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && explode "$a" "$T/aar-classes/test" >/dev/null; done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$PKG
PROPS
