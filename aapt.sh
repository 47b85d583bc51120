#!/usr/bin/env bash
# Run by the build (pom.xml) from target/: unpacks the AARs that copy-dependencies put in aars/,
# puts their classes on the class path (test-only androidx ones into test-classes), merges their
# assets with the app's, and makes R and resources.ap_ with Debian's aapt. $1: framework-res.apk.
set -e
base=$(cd .. && pwd)
mkdir -p aar classes test-classes generated-sources/r assets
rm -rf assets/*
res=''
for f in aars/*.aar; do
  n=$(basename "$f" .aar); d=aar/$n
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  out=classes
  case $n in androidx.*) out=test-classes ;; esac
  if [ $out = classes ]; then
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." assets/; fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
done
cp -r "$base/src/main/assets/." assets/
# the app's res comes first: the leftmost -S wins
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$1" \
  -S "$base/src/main/res" $res -A assets -J generated-sources/r -F resources.ap_ \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.codetroopers.betterpickers:com.github.clans.fab:com.google.android.gms.common
