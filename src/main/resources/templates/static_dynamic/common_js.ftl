<#-- Shared by the dynamic pages (static_dynamic and wx_static_dynamic/jsp): plain helpers that
     read their settings from the data-* attributes of the element with id "ct". No template values. -->
var ct = {
	root: document.getElementById('ct'),
	attr: function (name) {
		return ct.root.getAttribute('data-' + name) || '';
	},
	/** fetch with the CSRF header when there is one; resolves to the response text, rejects on an error status. */
	request: function (method, url, body) {
		var headers = {};
		if (ct.attr('csrf-header')) {
			headers[ct.attr('csrf-header')] = ct.attr('csrf-token');
		}
		if (body != null) {
			headers['Content-Type'] = 'application/x-www-form-urlencoded;charset=UTF-8';
		}
		return fetch(url, {method: method, headers: headers, body: body, credentials: 'same-origin'}).then(function (r) {
			return r.text().then(function (text) {
				if (!r.ok) {
					throw new Error(r.status + ' ' + text);
				}
				return text;
			});
		});
	},
	json: function (url) {
		return ct.request('GET', url).then(function (text) {
			return JSON.parse(text);
		});
	},
	/** value at a property path such as "dept.name" */
	value: function (obj, path) {
		return path.split('.').reduce(function (o, key) {
			return o == null ? null : o[key];
		}, obj);
	},
	pad: function (n) {
		return (n < 10 ? '0' : '') + n;
	},
	/** a date (milliseconds, or text in the storage format "yyyy-MM-dd HH:mm:ss") written with the pattern */
	formatDate: function (v, pattern) {
		if (v == null || v === '') {
			return '';
		}
		var d;
		if (typeof v === 'number') {
			d = new Date(v);
		} else {
			var m = /^(\d{4})-(\d{2})-(\d{2})(?: (\d{2}):(\d{2}):(\d{2}))?$/.exec(v);
			if (!m) {
				return String(v);
			}
			d = new Date(+m[1], m[2] - 1, +m[3], +(m[4] || 0), +(m[5] || 0), +(m[6] || 0));
		}
		var parts = {yyyy: d.getFullYear(), MM: ct.pad(d.getMonth() + 1), dd: ct.pad(d.getDate()),
			HH: ct.pad(d.getHours()), mm: ct.pad(d.getMinutes()), ss: ct.pad(d.getSeconds())};
		return pattern.replace(/yyyy|MM|dd|HH|mm|ss/g, function (t) {
			return parts[t];
		});
	},
	/** the text a field shows; el carries data-name and, where they apply, data-date / data-rcs */
	show: function (record, el) {
		var v = ct.value(record, el.getAttribute('data-name'));
		if (el.hasAttribute('data-date')) {
			return ct.formatDate(v, el.getAttribute('data-date'));
		}
		if (el.hasAttribute('data-rcs')) {
			return (v || []).map(function (o) {
				return o[el.getAttribute('data-rcs')];
			}).join(',');
		}
		return v == null ? '' : String(v);
	},
	/** a date typed in the pattern, in the storage format (the module's convertToBapDateStr route; without one, as parseDate) */
	toBapDate: function (pattern, value) {
		if (!ct.attr('date-url')) {
			return Promise.resolve(ct.parseDate(pattern, value));
		}
		return ct.request('POST', ct.attr('date-url') + encodeURIComponent(pattern) + '/' + encodeURIComponent(value));
	},
	/** a date written in the pattern (yyyy, MM, dd, HH, mm, ss and literal text) in the storage format; the value itself when it is no such date */
	parseDate: function (pattern, value) {
		var names = [];
		var source = pattern.replace(/[.*+?^$(){}|[\]\\]/g, '\\$&').replace(/yyyy|MM|dd|HH|mm|ss/g, function (t) {
			names.push(t);
			return t === 'yyyy' ? '(\\d{4})' : '(\\d{2})';
		});
		var m = new RegExp('^' + source + '$').exec(value.trim());
		if (!m) {
			return value;
		}
		var p = {yyyy: 1970, MM: 1, dd: 1, HH: 0, mm: 0, ss: 0};
		names.forEach(function (name, i) {
			p[name] = +m[i + 1];
		});
		var time = new Date(p.yyyy, p.MM - 1, p.dd, p.HH, p.mm, p.ss).getTime();
		return ct.formatDate(time, pattern) === value.trim() ? ct.formatDate(time, 'yyyy-MM-dd HH:mm:ss') : value;
	},
	/** the form's fields as URL-encoded text; date fields are converted; empty values are left out when skipEmpty, and always for data-optional fields (attachment ids) */
	collect: function (form, skipEmpty) {
		var pairs = [];
		Array.prototype.forEach.call(form.elements, function (el) {
			if (!el.name || ((el.type === 'checkbox' || el.type === 'radio') && !el.checked)) {
				return;
			}
			var v = el.value.trim();
			if (v === '' && (skipEmpty || el.hasAttribute('data-optional'))) {
				return;
			}
			var pattern = el.getAttribute('data-date');
			pairs.push(pattern && v !== '' ? ct.toBapDate(pattern, v).then(function (bap) {
				return [el.name, bap];
			}) : Promise.resolve([el.name, v]));
		});
		return Promise.all(pairs).then(function (list) {
			return list.map(function (p) {
				return encodeURIComponent(p[0]) + '=' + encodeURIComponent(p[1]);
			}).join('&');
		});
	},
	/** puts a record's values into the form */
	fill: function (form, record) {
		Array.prototype.forEach.call(form.elements, function (el) {
			if (!el.name) {
				return;
			}
			var v = ct.value(record, el.name);
			if (el.type === 'checkbox') {
				el.checked = (v || []).some(function (o) {
					return String(o.id) === el.value;
				});
			} else if (el.hasAttribute('data-date')) {
				el.value = ct.formatDate(v, el.getAttribute('data-date'));
			} else {
				el.value = v == null ? '' : String(v);
			}
		});
	},
	fail: function (e) {
		document.getElementById('message').textContent = String(e.message || e);
	}
};
