#!/usr/bin/env bash
# Android build step run by exec-maven-plugin in generate-sources (no Android SDK, no Gradle).
#   $1 = app package, $2 = extra packages of the app's own code that need an R (colon list),
#   $3 = file written by dependency:build-classpath: the AAR paths, ':'-separated, in the
#        dependency-graph pre-order (dependents before their dependencies).
# 1. unpacks each AAR into target/aar/NN-name/
# 2. copies the classes of classes.jar and libs/*.jar into target/classes (javac + surefire see them)
# 3. runs aapt once: R.java for the app package and for every AAR package (--extra-packages),
#    plus target/resources.ap_ (binary resource apk for Robolectric)
set -euo pipefail
APP_PKG="$1"; EXTRA_PKGS="$2"; AAR_LIST="$3"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2; exit 1; }

extract() { # zip dest
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
# aapt: the FIRST -S wins for a resource defined twice, later ones are overlays
# (--auto-add-overlay lets them add new names): app first, then AARs, dependents first.
res_args=(-S "$BASE/src/main/res")
pkgs="$EXTRA_PKGS"
i=0
IFS=':' read -r -a aars < "$AAR_LIST" || true   # the file has no trailing newline
for f in "${aars[@]}"; do
  [ -n "$f" ] || continue
  i=$((i+1))
  d="$T/aar/$(printf '%02d' $i)-$(basename "$f" .aar)"
  extract "$f" "$d"
  if [ -f "$d/classes.jar" ]; then extract "$d/classes.jar" "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then extract "$j" "$T/classes"; fi; done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # the library has resources: its code needs <its package>.R
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs:$p" ;; esac
  fi
done

assets_args=()
if [ -d "$BASE/src/main/assets" ]; then assets_args=(-A "$BASE/src/main/assets"); fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${assets_args[@]}" \
  "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PKG" \
  --extra-packages "${pkgs#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
echo "android-prepare: $i aars, R for $APP_PKG:${pkgs#:}"
