// Our own small stand-in for the jintervals 0.8 library that the chart pages include (it is not in
// the npm registry): jintervals(seconds) writes a duration as the users table does, e.g. 90061 ->
// "1d 1h 1m"; zero day and hour parts are left out, leftover seconds are dropped.
function jintervals(seconds) {
  var minutes = Math.floor(Math.max(seconds, 0) / 60);
  var days = Math.floor(minutes / 1440), hours = Math.floor(minutes % 1440 / 60);
  return (days ? days + 'd ' : '') + (hours ? hours + 'h ' : '') + minutes % 60 + 'm';
}
