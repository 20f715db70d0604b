#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in target/aars, puts
# their classes on the class path, builds R and the resource package with Debian's aapt, and makes
# the test JVM's hosts file and trust store for the backend stand-in (stubs/hosts).
set -euo pipefail
cd "$(dirname "$0")"
t=target
[ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
    { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null; }
mkdir -p $t/classes $t/aar-test-classes $t/generated-sources/r $t/aapt
res=() packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$dir" in *androidx.test*) out=$t/aar-test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    [[ $out == $t/classes ]] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/aapt/resources.ap_
printf '127.0.0.1 stickers.example\n127.0.0.1 localhost\n' > $t/hosts
[ -f $t/backend.jks ] || keytool -genkeypair -keyalg RSA -alias backend -dname CN=stickers.example \
    -ext SAN=dns:stickers.example,dns:localhost,ip:127.0.0.1 -validity 3650 \
    -keystore $t/backend.jks -storepass stand-in -keypass stand-in >/dev/null 2>&1
