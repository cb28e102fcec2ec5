package app.net;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service, which is not rebuilt. No message is sent and nothing is
 * charged: every send answers unpaid. Only a test may set paidForTest to have the sends answer
 * paid.
 */
public class SmsGateway
{
	/**
	 * True for the length of a send.
	 */
	public static boolean sending;
	public static boolean paidForTest;

	public SmsGateway(MIDlet midlet)
	{
	}

	public boolean sendAndWait()
	{
		sending = true;
		boolean paid = paidForTest;
		sending = false;
		return paid;
	}
}
