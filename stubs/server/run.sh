#!/usr/bin/env bash
# Stand-in for the church web service, used for runs and tests: starts stubs/server/WebServiceStandIn.java
# in the background unless it already answers, and waits until 127.0.0.1:80 and :443 answer.
# Run from the project root: bash stubs/server/run.sh   (stop it: bash stubs/server/run.sh stop)
# Log: target/server/server.log; trust store for clients: target/server/truststore.p12 (password changeit).
set -u
dir=target/server
up() { (: </dev/tcp/127.0.0.1/80 && : </dev/tcp/127.0.0.1/443) 2>/dev/null; }
if [ "${1:-}" = stop ]; then
  [ -f $dir/server.pid ] && kill "$(cat $dir/server.pid)" 2>/dev/null
  rm -f $dir/server.pid
  for _ in $(seq 50); do up || break; sleep 0.2; done  # until its ports are closed
  exit 0
fi
up && exit 0
mkdir -p $dir
nohup java stubs/server/WebServiceStandIn.java </dev/null >$dir/server.log 2>&1 &
echo $! >$dir/server.pid
for _ in $(seq 60); do
  up && exit 0
  kill -0 "$(cat $dir/server.pid)" 2>/dev/null || break
  sleep 1
done
echo "the web service stand-in did not start; see $dir/server.log" >&2
exit 1
