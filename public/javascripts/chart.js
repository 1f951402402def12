// Script of the chart pages (charts/usageHistory, charts/timeSaved with charts/common). The page sets
// LS.chart = {types: [type], dataUrl, csvUrl, seriesData: {type: series}, seriesConf: {from, to,
// interval, totalTokenId, ...}}. A series is {"<token id>": [[time in ms, value], ...]} for the
// tokens of the legend (li[data-id]); values are seats for 'seatsInUse' and seconds for 'timeSaved'.
// dataUrl answers such a series and csvUrl a CSV file for ?from=&to=&interval=&totalTokenId=.
$(function () {
  var chart = LS.chart, conf = chart.seriesConf, type = chart.types[0];
  var series = chart.seriesData[type];
  // java.util.Calendar fields of the #interval choices: HOUR, DATE, MONTH, YEAR
  var masks = { 11: 'd mmm yyyy, HH:00', 5: 'd mmm yyyy', 2: 'mmmm yyyy', 1: 'yyyy' };

  function value(v) {
    return type === 'timeSaved' ? jintervals(v) : v + ' seat(s)';
  }

  function draw() {
    var data = [];
    $('#legend li').each(function (i) {
      if (!$(this).hasClass('off')) {
        data.push({ label: $(this).attr('title'), data: series[$(this).data('id')] || [], color: i, tokenId: $(this).data('id') });
      }
    });
    // a month's or a year's point is at the start of its period, which may precede the range
    var min = conf.from;
    $.each(data, function (i, s) {
      min = s.data.length ? Math.min(min, s.data[0][0]) : min;
    });
    var plot = $.plot('#chart', data, {
      xaxis: { mode: 'time', timezone: 'browser', min: min, max: conf.to, panRange: [min, conf.to] },
      yaxis: { min: 0, tickFormatter: type === 'timeSaved' ? jintervals : null, zoomRange: false, panRange: false },
      series: { lines: { show: true }, points: { show: true } },
      legend: { show: false },
      grid: { hoverable: true },
      zoom: { interactive: true },
      pan: { interactive: true },
      tooltip: true,
      tooltipOpts: {
        content: function (label, x, y) {
          return LS.escape(label) + ', ' + dateFormat(new Date(x), masks[conf.interval]) + ': ' + value(y);
        }
      }
    });
    $.each(plot.getData(), function (i, s) {
      $('#token-' + s.tokenId + ' .legend-color').css('background', s.color);
    });
  }

  function params() {
    return { from: conf.from, to: conf.to, interval: conf.interval, totalTokenId: conf.totalTokenId };
  }

  function load() {
    $.getJSON(chart.dataUrl, params()).done(function (data) {
      series = data;
      draw();
    });
  }

  // a click on a legend item hides or shows that token's line
  $('#legend li').click(function () {
    $(this).toggleClass('off').find('.legend-color').css('background', 'lightgrey');
    draw();
  });

  $('#interval').val(conf.interval).change(function () {
    conf.interval = +this.value;
    load();
  });

  // the date range: two days picked in the calendar, the first day's start to the second day's end
  var $calendar = $('#datepicker-calendar').datepicker({ multidate: 2, todayHighlight: true });
  $('#date-range-field').click(function () {
    $calendar.toggle();
  });
  $calendar.on('changeDate', function (e) {
    if (e.dates.length < 2) {
      return;
    }
    var days = e.dates.slice().sort(function (a, b) {
      return a - b;
    });
    conf.from = new Date(days[0].getFullYear(), days[0].getMonth(), days[0].getDate()).getTime();
    conf.to = new Date(days[1].getFullYear(), days[1].getMonth(), days[1].getDate() + 1).getTime() - 1;
    $('#date-range-field span').text(dateFormat(days[0], 'd mmmm, yyyy') + ' - ' + dateFormat(days[1], 'd mmmm, yyyy'));
    $calendar.hide().datepicker('clearDates');
    load();
  });

  $('#downloadCsv').click(function () {
    window.location = chart.csvUrl + '?' + $.param(params());
  });

  draw();
});
