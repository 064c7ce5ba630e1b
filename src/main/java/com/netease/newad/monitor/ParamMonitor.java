package com.netease.newad.monitor;

import com.netease.newad.bo.TagValue;
import com.netease.newad.data.MacroReplacer;

public class ParamMonitor extends BaseMonitor {
	private TagValue params;

	public ParamMonitor(TagValue params) {
		this.params = params;
	}

	@Override
	public void sendUrl(String baseUrl) {
		// Macros are replaced before the empty-URL check in the base class. params must be
		// non-null.
		super.sendUrl(MacroReplacer.replaceMacros(baseUrl, params.getTag(),
				params.getValue()));
	}
}
