/*
 * Runs a single command through a spawned sh or su shell and collects its exit code, standard
 * output and standard error.
 */
package com.vellaza.activity.util.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 执行shell命令
 */
public class CommandExecution {

	public static class CommandResult {
		/**
		 * The value stays -1 when any exception interrupts execution before waitFor returns.
		 */
		public int result = -1;
		public String successMsg;
		public String errorMsg;
	}

	/**
	 * 在sh(或su)中执行一条命令, 返回退出码和输出
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		CommandResult commandResult = new CommandResult();
		Process process = null;
		try {
			// With isRoot set, the command runs inside su instead of sh.
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes("UTF-8"));
			// The trailing exit makes the shell end after the command, so both output streams
			// reach end-of-file and waitFor can return.
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			commandResult.successMsg = read(new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")));
			commandResult.errorMsg = read(new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8")));
			commandResult.result = process.waitFor();
		} catch (Exception e) {
			Log.d("CommandExecution", "命令执行失败: " + e);
		} finally {
			if (process != null) {
				// The process is destroyed in every case, after a normal exit or after an
				// exception.
				process.destroy();
			}
		}
		return commandResult;
	}

	private static String read(BufferedReader reader) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are appended without separators, so two output lines "a" and "b" come back as
			// "ab".
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
}
