#!/bin/sh
# Run by exec-maven-plugin in generate-sources, right after maven-dependency-plugin
# has copied every AAR dependency to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. unpacks each AAR next to itself and puts its classes.jar (and libs/*.jar) on the
#     class path: test-scope AARs go into target/test-classes, all others into target/classes;
#  2. compiles src/main/res plus the res/ of every non-test AAR with Debian's aapt into
#     target/resources.ap_ and writes R.java for the app package and, via
#     --extra-packages, for every AAR's package;
#  3. writes BuildConfig.java beside R.java;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where
#     the compiled resources and the manifest are.
# Needs: aapt and android-framework-res (Debian), unzip or a JDK's jar tool.
set -eu
cd "$(dirname "$0")/../.."
B=$(pwd)
T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$B/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}
package_of() { grep -o 'package="[^"]*"' "$1" | head -n 1 | cut -d'"' -f2; }

res=""
[ -d "$B/src/main/res" ] && res="-S $B/src/main/res"   # first -S wins: app resources override library ones
pkgs=""
for a in "$T"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d"
  unzip_to "$a" "$d"
  case "$d" in
    "$T"/aar/test/*) out=$T/test-classes ;;
    *) out=$T/classes
       if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
       p=$(package_of "$d/AndroidManifest.xml")
       case ":$pkgs:" in *":$p:"*) ;; *) pkgs="${pkgs:+$pkgs:}$p" ;; esac ;;
  esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip_to "$j" "$out"; fi
  done
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
A=""
[ -d "$B/src/main/assets" ] && A="-A $B/src/main/assets"
# $res and $A are deliberately unquoted: lists of options
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" $res $A -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" \
  -F "$T/resources.ap_"

# BuildConfig, as Android's build writes it (this build is a debug one)
P=$(package_of "$MANIFEST")
D="$T/generated-sources/r/$(echo "$P" | tr . /)"
cat > "$D/BuildConfig.java" <<EOT
package $P;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$P";
  public static final String BUILD_TYPE = "debug";
}
EOT

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(package_of "$MANIFEST")
EOT
