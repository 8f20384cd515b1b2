#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that target/aars.txt lists (their classes into
# target/classes), compiles the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ (the file Robolectric reads), generates the libraries' R classes, and fails
# when aapt gives an app resource another id than the committed R.java holds.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/android-extra"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/android-extra/res/values"

res_dirs=(-S src/main/res)
packages=()
for aar in $(grep -o '/[^ ]*\.aar' "$T/aars.txt" | sort -u); do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt2-only <id name="x"/> in values: aapt v1 wants <item type="id" name="x"/>.
        grep -rl '<id name=' "$dir/res" --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
        res_dirs+=(-S "$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# Attributes newer than Debian's framework-res (androidx.core uses android:lStar), declared with
# their real ids in a tiny extra "android" package.
cat > "$T/android-extra/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$T/android-extra/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$T/android-extra/AndroidManifest.xml" -S "$T/android-extra/res" \
    -I "$FRAMEWORK" -F "$T/android-extra.apk" 2>&1 | grep -v '^ResourceType W' || true

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$FRAMEWORK" -I "$T/android-extra.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v '^ResourceType W' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed"; exit 1; }

# type/name=value for each entry of an R.java
export LC_ALL=C
ids() { awk '/static final class/ {t=$5} /public static int [A-Za-z_0-9]+=0x/ {sub(/;.*/, ""); split($4, a, "="); print t "/" a[1] "=" a[2]}' "$1" | sort -t= -k1,1; }
generated="$T/generated-sources/r/com/example/hamdeltv/R.java"
diff_ids=$(join -t= <(ids src/main/java/com/example/hamdeltv/R.java) <(ids "$generated") | awk -F= '$2 != $3')
if [ -n "$diff_ids" ]; then
    echo "Resource ids differ from the committed R.java (name=committed=generated):"; echo "$diff_ids"; exit 1
fi
rm "$generated"
