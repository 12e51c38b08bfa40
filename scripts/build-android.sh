#!/bin/bash
# Prepares what Maven cannot: unpacks the AARs, makes R with Debian's aapt and the resource APK
# that Robolectric reads, and builds the native stand-ins in stubs/native.
# Usage: build-android.sh <build directory> [loopback /24 of the stand-ins, default 127.0.10]
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="$1"
NET="${2:-127.0.10}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native" "$T/aar-x"

RES_ARGS=()
PACKAGES="com.lanvenex.remotedevicehelp:com.lanvenex.aiagent.base:com.lanvenex.cast.framework.hippy"
for aar in "$T"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  # test-only AARs go to the test class path
  out="$T/classes"; case "$name" in monitor-*|espresso-*) out="$T/test-classes";; esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$PACKAGES" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.lanvenex.cast
PROPS

# native stand-ins: stubs/native/<lib>.c -> lib<lib>.so
JH="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include"
for c in "$ROOT"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib="$(basename "$c" .c)"
  so="$T/native/lib$lib.so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O1 -I"$JH" -I"$JH/linux" -o "$so" "$c"
  fi
done

# certificate of the server stand-ins (stubs/servers): one key for every host in stubs/servers/hosts,
# and a trust store holding its certificate (-Djavax.net.ssl.trustStore in tests and the start)
C="$T/stub-certs"
if [ ! -f "$C/trust.p12" ] || [ "$ROOT/stubs/servers/hosts" -nt "$C/trust.p12" ]; then
  rm -rf "$C"; mkdir -p "$C"
  SAN="$(awk '!/^#/ && NF>1 && $2!="localhost" {printf "%sdns:%s", sep, $2; sep=","}' "$ROOT/stubs/servers/hosts")"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub.example" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$C/server.p12" -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias stub -keystore "$C/server.p12" -storepass changeit -rfc -file "$C/stub.cer" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$C/stub.cer" -storetype PKCS12 -keystore "$C/trust.p12" -storepass changeit >/dev/null 2>&1
fi
sed "s/^127\.0\.10\./$NET./" "$ROOT/stubs/servers/hosts" > "$T/stub-hosts"
