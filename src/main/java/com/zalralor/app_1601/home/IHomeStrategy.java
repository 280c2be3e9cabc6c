/*
 * Contract each home content strategy implements: set up, pause, resume.
 */
package com.zalralor.app_1601.home;

public interface IHomeStrategy
{

	void init();

	void recycle();

	void resume();

}
