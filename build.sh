#!/usr/bin/env bash
# The build: unpacks each AAR's classes.jar (and libs/*.jar) under target/aar, where pom.xml finds them,
# then runs Maven with the given goals (default: test).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d target/aar ] || [ tools/aars.xml -nt target/aar ]; then
  mvn -B -q -f tools/aars.xml dependency:copy-dependencies -Dmdep.prependGroupId=true \
    -DoutputDirectory="$PWD/target/aars"
  rm -rf target/aar
  for f in target/aars/*.aar; do
    d="target/aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f" classes.jar libs)
  done
fi
# The ffmpeg program of bytedeco's FFmpeg build (run by the ffmpeg-kit stand-in) links PulseAudio's client library.
if ! ldconfig -p | grep -q libpulse.so.0; then
  apt-get update && apt-get install -y libpulse0
fi
# The GPU stand-in (stubs/shadows/ShadowGpu.kt) renders with Mesa's EGL and OpenGL ES (software rendering).
if ! ldconfig -p | grep -q libEGL_mesa.so.0 || ! ldconfig -p | grep -q libGLESv2.so.2; then
  apt-get update && apt-get install -y libegl1 libgles2 libegl-mesa0 libgl1-mesa-dri
fi
exec mvn -B "${@:-test}"
