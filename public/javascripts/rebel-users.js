// Script of the Users & Groups pages: the users table (rebel_users/users) and the groups page with
// its IP filtering popup (tokens/subnetMaskPopup) and send-by-e-mail box (tokens/emailTemplate).
$(function () {
  // Users table: a header with data-sort-attr sorts the rows by that attribute; the first click
  // takes the header's data-sort-order (asc by default), the next ones turn it round.
  $('th[data-sort-attr]').click(function (e) {
    if ($(e.target).is('select, option')) {
      return;
    }
    var $th = $(this), attr = $th.data('sort-attr');
    var desc = $th.data('desc') === undefined ? $th.data('sort-order') === 'desc' : !$th.data('desc');
    $th.siblings().removeData('desc');
    $th.data('desc', desc);
    var $body = $th.closest('table').children('tbody');
    $body.append($body.children('tr').get().sort(function (a, b) {
      var x = $(a).attr(attr) || '', y = $(b).attr(attr) || '';
      var order = $.isNumeric(x) && $.isNumeric(y) ? x - y : x.toLowerCase().localeCompare(y.toLowerCase());
      return desc ? -order : order;
    }));
  });

  $('#groupsFilter, #productFilter').change(function () {
    this.form.submit();
  });

  // Groups page: a.ipRestrictions (href = AccessTokens.ajaxIpRestrictionsPopup) opens the popup.
  $(document).on('click', 'a.ipRestrictions', function (e) {
    e.preventDefault();
    e.stopPropagation();
    var link = this;
    $.get(link.href).done(function (html) {
      LS.popup(html, link);
    });
  });

  $(document).on('change', '.restrict-subnet', function () {
    $(this).closest('form').find('input[name=subnetMask]').prop('disabled', !this.checked);
  });

  // a token's seat limit can be set only while the token is enabled and restricted
  $(document).on('change', '.enable-token, .restrict-token', function () {
    var $form = $(this).closest('form'), token = '[data-tokenid=' + $(this).data('tokenid') + ']';
    $form.find('input[type=number]' + token).prop('disabled',
      !($form.find('.enable-token' + token).prop('checked') && $form.find('.restrict-token' + token).prop('checked')));
  });

  // The popup form and forms of class "ajax" (e.g. the group rename form, posting "name" to
  // AccessTokens.ajaxUpdateName) post in the background; the page reloads when they succeed, and a
  // 400 answer of field errors ({"field": ["message"]}) shows each in the element named
  // "<field>-error" (for a token's field, "maxUsers-<token id>-error").
  $(document).on('submit', '#IPAddressFilteringForm, form.ajax', function () {
    var $form = $(this);
    if ($form.data('pending')) {
      return false;
    }
    $form.data('pending', true).find('.alert-error').hide();
    $.post($form.attr('action'), $form.serialize())
      .done(function () {
        window.location.reload();
      })
      .fail(function (xhr) {
        $form.data('pending', false);
        var errors;
        try {
          errors = $.parseJSON(xhr.responseText);
        } catch (ex) {
          errors = { '': [xhr.statusText] };
        }
        $.each(errors, function (field, messages) {
          var $error = $form.find('[name="' + field + '-error"]');
          var tokenId = $form.find('[name="' + field + '"]').data('tokenid');
          if (!$error.length && tokenId) {
            $error = $form.find('[name="maxUsers-' + tokenId + '-error"]');
          }
          if (!$error.length) {
            $error = $form.find('.alert-error').first();
          }
          $error.text([].concat(messages).join(' ')).show();
        });
      });
    return false;
  });

  // a.sendToken with data-token (the group's URL), data-token2 (the token posted, by default the
  // same) and data-admin-email fills the #sendTokenContent box into a popup.
  $(document).on('click', 'a.sendToken', function (e) {
    e.preventDefault();
    e.stopPropagation();
    var $link = $(this), token = $link.data('token');
    var html = $('#sendTokenContent').html()
      .replace(/\[\[token\]\]/g, LS.escape(token))
      .replace(/\[\[token2\]\]/g, LS.escape($link.data('token2') || token))
      .replace(/\[\[adminEmail\]\]/g, LS.escape($link.data('admin-email')));
    LS.popup('<div><h1>Send by e-mail<button class="close">&times;</button></h1><div class="content">' + html + '</div></div>', this);
  });

  $(document).on('submit', '.popup form[action$="token/send"]', function () {
    var $form = $(this);
    $form.addClass('sending').find('.alert-error').hide();
    $.post($form.attr('action'), $form.serialize())
      .done(function () {
        $form.replaceWith('<div class="alert alert-success">The e-mail has been sent.</div>');
      })
      .fail(function (xhr) {
        $form.removeClass('sending').find('.alert-error').html(xhr.responseText).show();
      });
    return false;
  });
});
