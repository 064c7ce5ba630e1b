package com.netease.newad.monitor;

import com.netease.newad.bo.TagValue;
import com.netease.newad.data.MacroReplacer;

public class ParamMonitor extends BaseMonitor {
	private TagValue params2;

	public ParamMonitor(TagValue params) {
		this.params2 = params;
	}

	@Override
	public void sendUrl(String baseUrl) {
		// Macros are replaced before the empty-URL check in the base class. params2 must be
		// non-null.
		super.sendUrl(MacroReplacer.replaceMacros(baseUrl, params2.getTag(),
				params2.getValue()));
	}
}
