#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs and the pull-to-refresh apklib, compiles the
# resources with Debian's aapt into R classes and target/resources.ap_, and writes the
# test_config.properties that tells Robolectric where they are; then the stub server's TLS certificate
# and the trust store the tests' JVM is given.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
out=${R_OUT:-$t/generated-sources/r}
rm -rf "$t/aar-x" "$t/ptr-x" "$out" "$t/generated-sources/ptr"
mkdir -p "$t/aar-x" "$t/ptr-x" "$out" "$t/generated-sources/ptr" "$t/classes" "$t/test-classes/com/android/tools"

res_args=(); pkgs=()
unpack() { # $1 aar, $2 where its classes go
  local d=$t/aar-x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*' >/dev/null; done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done

unzip -qo "$t"/apklib/*.apklib -d "$t/ptr-x"
cp -r "$t/ptr-x/src/." "$t/generated-sources/ptr/"
rm -rf "$t/generated-sources/ptr/com/handmark/pulltorefresh/library/PullToRefreshWebView.java" \
       "$t/generated-sources/ptr/com/handmark/pulltorefresh/library/extras"
res_args+=(-S "$t/ptr-x/res"); pkgs+=(com.handmark.pulltorefresh.library)

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.teldavio.jyjyhk
EOF

# The stub server's TLS certificate for the host names of stubs/hosts, and the trust store that
# surefire's argLine gives the JVM, so the app's https requests reach the stub (made once per target/).
if [ ! -f "$t/stub-trust.p12" ]; then
  san=$(awk '!/^#/ && NF { printf "%sdns:%s", sep, $2; sep="," }' stubs/hosts),ip:127.0.0.1
  rm -f "$t/stub-tls.p12" "$t/stub.crt"
  keytool -genkeypair -keystore "$t/stub-tls.p12" -storetype PKCS12 -storepass stubpass -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$t/stub-tls.p12" -storepass stubpass -alias stub -file "$t/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$t/stub-trust.p12" -storetype PKCS12 -storepass stubpass \
    -alias stub -file "$t/stub.crt" >/dev/null 2>&1
fi
