package com.calvatix.tv.plugin;

public class SwitchDef {
	public static final String URL_SWITCH = "http://service.tvplugin.example/gg/query";
	public static final String URL_DOWN = "http://service.tvplugin.example/gg/list";
}
