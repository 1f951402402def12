// Script of the ROI calculator (reports/roiCalculator): works out the results from the form's values
// and from LS.jrebelPrices (seat price a year by currency), LS.developerEfficiency,
// LS.work_hours_per_day and LS.work_hours_per_year, set by the page.
$(function () {
  function number(id) {
    return parseFloat($('#' + id).val()) || 0;
  }

  function calculate() {
    var developers = number('devCount'), wage = number('hourlyWage');
    var currency = $('#currencySelect').val();
    // minutes a developer waits for redeploys in an hour of work, less what JRebel can't save
    var minutesPerHour = number('redeployTime') * number('redeploysPerHour') * LS.developerEfficiency;
    var hoursPerYear = minutesPerHour / 60 * LS.work_hours_per_year;
    var workDaysPerYear = LS.work_hours_per_year / LS.work_hours_per_day;
    var moneyPerYear = developers * hoursPerYear * wage;
    var price = developers * (LS.jrebelPrices[currency] || 0);

    $('#minutesSavedPerDayPerDevel').text(Math.round(minutesPerHour * LS.work_hours_per_day));
    $('#weeksSavedPerYear').text(Math.round(developers * hoursPerYear / (5 * LS.work_hours_per_day) * 10) / 10);
    $('#moneySavedPerYear').text(Math.round(moneyPerYear));
    $('#currency').text(currency);
    $('#payoffTimeInDays').text(moneyPerYear > 0 ? Math.ceil(price / (moneyPerYear / workDaysPerYear)) : '-');
  }

  $('#roiParams').on('change keyup', 'input, select', calculate);
  calculate();
});
