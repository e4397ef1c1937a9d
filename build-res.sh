#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, generate-sources):
#  - unpacks the AARs that maven-dependency-plugin copied to target/aar; their classes go to target/classes
#  - Debian's aapt compiles the app's and the AARs' resources: R for each package, target/resources.ap_
#  - writes Robolectric's com/android/tools/test_config.properties
#  - makes the stub server's TLS key and the trust store that the test JVM uses (README.md)
set -euo pipefail
cd "$(dirname "$0")"
BASE=$(pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.caltavio.caltavio
MANIFEST=$BASE/src/main/AndroidManifest.xml

rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/merged-assets" "$T/generated-test-resources/robolectric"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/merged-assets" \
         "$T/generated-test-resources/robolectric/com/android/tools"
cp -R "$BASE/src/main/assets/." "$T/merged-assets/"
res_args=(-S "$BASE/src/main/res")
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$T/classes"
  rm -rf "$T/classes/META-INF"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    # aapt 1 reads <id name="x"/> only as <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

aapt package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" \
  -A "$T/merged-assets" --custom-package "$APP_PKG" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/merged-assets
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
PROPS

TLS=$T/stub-tls
if [ ! -f "$TLS/trust.p12" ]; then
  mkdir -p "$TLS"
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext SAN=dns:api.coachstop.example,dns:www.repubblica.it,dns:maps.google.com,dns:localhost \
    -storetype PKCS12 -keystore "$TLS/server.p12" -storepass changeit
  keytool -exportcert -alias stub -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$TLS/stub.cer" -storetype PKCS12 -keystore "$TLS/trust.p12" -storepass changeit
fi
