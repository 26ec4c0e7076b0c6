#!/usr/bin/env bash
# Unzip every AAR that Maven copied to target/aars, put its classes into target/classes, then compile the app's
# res/ plus every AAR's res/ with aapt (v1) into target/resources.ap_ and R.java for the app package
# and each library package (--extra-packages), then adds src/main/assets to the apk. Usage: aar-res.sh <target dir> <app res dir> <manifest>
set -euo pipefail
T=$1 APP_RES=$2 MANIFEST=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S "$APP_RES") pkgs=()
for a in "$T"/aars/*.aar; do     # unzip each AAR once, to target/aars/<name>/
  d=${a%.aar}/; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf "%s\n" "${pkgs[@]}" com.raldeto.ufs.lib | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FW" "${res[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
# aapt v1 refuses -A with the assets' file names ("Invalid filename"): jar adds src/main/assets under assets/, names as they are (UTF-8)
ASSETS=$(dirname "$APP_RES")/assets
[ -d "$ASSETS" ] && jar uf "$T/resources.ap_" -C "$(dirname "$ASSETS")" assets
echo "aapt: $(( ${#res[@]} / 2 )) res dirs, R for app + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
