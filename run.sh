#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window (under Xvfb when there is no display).
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
RUN="java -cp $(cat target/cp.txt):emulator org.microemu.app.Main --device feiji/device.xml --rms file
  --appclasspath target/classes --propertiesjad emulator/feiji.jad GMIDlet"
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 640x480x24" $RUN; else exec $RUN; fi
