#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, compiles the resources
# with Debian's aapt into R.java and target/resources.ap_, copies the sources (and stubs/java) less
# the pom's left-out list to target/src, and tells Robolectric where the manifest and resources are.
# Arguments: the framework-res.apk to link against, then the left-out list.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
t=$base/target
framework=$1
leftout=${2:-}

unpack() { # $1: folder of AARs, $2: folder of unpacked AARs, $3: class folder
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$2/$(basename "$aar" .aar)
        if [ ! -e "$d/.done" ]; then
            rm -rf "$d"; mkdir -p "$d"
            unzip -q -o "$aar" -d "$d"
            if [ -d "$d/res" ]; then
                # aapt v1 reads neither <id name=""/> nor format= on redeclared android: attrs
                find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e 's#(<attr name="android:[^"]+")\s+format="[^"]+"#\1#g' \
                    -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
                find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) \
                    -exec sed -i 's#"@id/#"@+id/#g' {} +
            fi
            for jar in "$d/classes.jar" "$d"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$3" -x 'META-INF/*' 2>/dev/null || true
            done
            touch "$d/.done"
        fi
    done
}
unpack "$t/aars" "$t/aar" "$t/classes"
unpack "$t/test-aars" "$t/test-aar" "$t/test-classes"

# resources: the app's own, then each AAR's, with one R per package
res=(-S "$base/src/main/res")
packages=com.telrazo.bookshelf
for d in "$t"/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        packages=$packages:$pkg
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" "${res[@]}" "${assets[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$packages"

# sources less the left-out list
rm -rf "$t/src"; mkdir -p "$t/src"
cp -a "$base/src/main/java/." "$t/src/"
# stand-ins for outside code that no registry serves (see README)
[ -d "$base/stubs/java" ] && cp -a "$base/stubs/java/." "$t/src/"
for f in $leftout; do rm -rf "$t/src/$f"; done

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.feijinetwork.xiaoshuo
PROPS
