// Common script of every page: included by the layouts after jQuery and Bootstrap and before the
// page content, whose inline scripts fill LS.routes, LS.chart and the like while the page is parsed.
var LS = window.LS || {};
LS.routes = LS.routes || {};

LS.escape = function (text) {
  return $('<div/>').text(text == null ? '' : String(text)).html();
};

// A popup is a box with "<h1>title<button class="close">×</button></h1><div class="content">".
// It closes on its close button or on a click outside it; when it holds a .submitOnClose button,
// closing submits its form instead, and the form's handler closes it.
LS.popup = function (content, anchor) {
  LS.closePopup();
  var $anchor = $(anchor), offset = $anchor.offset();
  LS.currentPopup = $('<div class="popup"></div>').append(content).appendTo('body')
    .css({ top: offset.top + $anchor.outerHeight() + 5, left: offset.left });
  return LS.currentPopup;
};

LS.closePopup = function () {
  if (LS.currentPopup) {
    LS.currentPopup.remove();
    LS.currentPopup = null;
  }
};

$(document).on('click', function (e) {
  var $popup = LS.currentPopup;
  if (!$popup || ($(e.target).closest('.popup').length && !$(e.target).closest('.close').length)) {
    return;
  }
  if ($popup.find('.submitOnClose').length) {
    $popup.find('form').submit();
  } else {
    LS.closePopup();
  }
});

// Posts the button's form (if any) to its data-url and shows the answer's text beside it.
LS.testConnection = function (button) {
  var $button = $(button), $result = $button.next('.test-result');
  if (!$result.length) {
    $result = $('<span class="test-result help-inline"></span>').insertAfter($button);
  }
  $result.removeClass('green red').text('Testing...');
  $.post($button.data('url'), $button.closest('form').serialize())
    .done(function (text) {
      $result.addClass('green').text(text || 'Connection successful.');
    })
    .fail(function (xhr) {
      $result.addClass('red').text(xhr.responseText || 'Connection failed.');
    });
};

// Links made by utils.confirmLink: <a href=".." data-confirm="message (HTML)" data-method="POST">.
$(document).on('click', 'a[data-confirm]', function (e) {
  e.preventDefault();
  var href = this.href, method = ($(this).data('method') || 'GET').toUpperCase();
  if (!LS.confirmDialog) {
    LS.confirmDialog = $('<div class="modal hide fade"><div class="modal-body"></div><div class="modal-footer">' +
      '<button class="btn" data-dismiss="modal">Cancel</button>' +
      '<button class="btn btn-primary confirm-ok">OK</button></div></div>').appendTo('body');
  }
  LS.confirmDialog.find('.modal-body').html($(this).data('confirm'));
  LS.confirmDialog.find('.confirm-ok').off('click').on('click', function () {
    if (method === 'GET') {
      window.location = href;
    } else {
      $('<form></form>').attr({ method: method, action: href }).appendTo('body').submit();
    }
  });
  LS.confirmDialog.modal('show');
});

// File chooser of the license upload box (markup: .fileupload with .fileupload-new/-exists parts).
$(document).on('change', '.fileupload input[type=file]', function () {
  var name = this.value.replace(/^.*[\\\/]/, '');
  $(this).closest('.fileupload').toggleClass('fileupload-new', !name).toggleClass('fileupload-exists', !!name)
    .find('.fileupload-preview').text(name);
});

$(document).on('click', '[data-dismiss=fileupload]', function (e) {
  e.preventDefault();
  var $box = $(this).closest('.fileupload');
  $box.find('input[type=file]').val('');
  $box.removeClass('fileupload-exists').addClass('fileupload-new').find('.fileupload-preview').text('');
});

$(function () {
  $('[rel=tooltip]').tooltip();
  $('[rel=popover]').popover().click(function (e) {
    e.preventDefault();
  });
});
