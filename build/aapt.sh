#!/bin/sh
# Unpacks the Android libraries (AARs) that Maven fetched, puts their classes on the build's
# class path and compiles their resources and the app's with aapt into R classes and a resource package.
set -e
cd "$(dirname "$0")/.."
res="-S src/main/res -S stubs/res"; pkgs="pl.syvelia.paymentsmobile.dotpay"
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d="${a%.aar}"
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  case "$d" in target/aar/androidx.*) continue ;; esac  # support-library era app: AndroidX resources clash with it
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/test-classes
for a in target/aar-test/*.aar; do
  [ -f "target/aar/$(basename "$a")" ] && continue
  (cd target/test-classes && mkdir -p ../aar-test-x && cd ../aar-test-x && jar xf "../../$a" classes.jar && cd ../test-classes && jar xf ../aar-test-x/classes.jar)
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F target/resources.ap_
