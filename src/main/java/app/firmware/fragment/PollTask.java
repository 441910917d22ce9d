package app.firmware.fragment;

import java.util.TimerTask;

class PollTask extends TimerTask {}
