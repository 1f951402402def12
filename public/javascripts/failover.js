// Script of the failover settings pages.
$(function () {
  $('#testConnection').click(function () {
    LS.testConnection(this);
  });
});
