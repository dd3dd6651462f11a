#!/usr/bin/env bash
# Runs in generate-sources (see pom.xml). Maven puts no AAR on a class path, so this unpacks the
# AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes into the
# build's output folders, links src/main/res with their res/ through aapt (R for the library
# packages; the tracked R.java stays the app's R), and writes what Robolectric and the panel
# stand-in read: test_config.properties, the panel's key and trust stores and a hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
panel_hosts="vpn-panel.example api.vpnapp.example vpn-api.example api.app.example uploads.example api.example"

# aapt (API 29 framework) rejects some newer AAR resources; each gets a small in-place fix.
fix_res() {
    local res=$1
    find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr\s+format="[^"]*"\s+(name="android:\w+")/<attr $1/g;
        s/(<attr name="android:\w+")\s+format="[^"]*"/$1/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
        s/<dimen name="([^"]+)">([-\d.]+%p?)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g;'
    # <macro> (material) is inlined wherever it is used.
    local macros
    macros=$(find "$res" -path '*/values*' -name '*.xml' -exec perl -0ne 'print "$1=$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} +)
    if [ -n "$macros" ]; then
        find "$res" -name '*.xml' -print0 | MACROS=$macros xargs -0 -r perl -0pi -e '
            BEGIN { %m = map { split /=/, $_, 2 } split /\n/, $ENV{MACROS} }
            s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g;'
    fi
    find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

unpack() {  # unpack <aar> <classes folder>: prints the AAR's folder
    local dir=$out/aar/x/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
}

rm -rf "$out/aar/x" "$out/generated-sources/aapt"
mkdir -p "$out/aar/x" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/aapt" "$out/panel"
res_args=() packages=()
for aar in "$out"/aar/main/*.aar; do
    dir=$(unpack "$aar" "$out/classes")
    if [ -d "$dir/res" ]; then fix_res "$dir/res"; res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    fi
done
for aar in "$out"/aar/test/*.aar; do unpack "$aar" "$out/test-classes" > /dev/null; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
{ aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$out/generated-sources/aapt" -F "$out/onedollarvpn.ap_" 2>&1 1>&3 | { grep -v 'nothing matches overlay' >&2 || true; }; } 3>&1
rm -f "$out/generated-sources/aapt/com/rendara/onedollarvpn/R.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/onedollarvpn.ap_
android_custom_package=com.rendara.onedollarvpn
EOF

# The panel stand-in answers for the app's fixed host names on 127.0.0.1:443 with this key; the
# tests and the start command trust it and resolve those names through the hosts file.
if [ ! -f "$out/panel/panel.p12" ]; then
    san=$(printf 'dns:%s,' $panel_hosts)
    keytool -genkeypair -alias panel -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 \
        -keystore "$out/panel/panel.p12" -storepass changeit -dname CN=vpn-panel.example \
        -ext "SAN=${san}dns:localhost,ip:127.0.0.1" > /dev/null 2>&1
    keytool -exportcert -alias panel -keystore "$out/panel/panel.p12" -storepass changeit -file "$out/panel/panel.cer" > /dev/null 2>&1
    keytool -importcert -noprompt -alias panel -file "$out/panel/panel.cer" -storetype PKCS12 \
        -keystore "$out/panel/truststore.p12" -storepass changeit > /dev/null 2>&1
fi
printf '127.0.0.1 localhost %s %s\n' "$(hostname)" "$panel_hosts" > "$out/panel/hosts"
