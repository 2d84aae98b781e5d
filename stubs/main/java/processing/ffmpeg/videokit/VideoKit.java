package processing.ffmpeg.videokit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the VideoKit native ffmpeg library: runs the machine's own ffmpeg program (Debian's
 * ffmpeg package) with the same arguments and returns its exit code. As with the library, the
 * first argument is the program's name.
 */
public class VideoKit {

    public int process(String[] args) {
        List<String> command = Arrays.asList(args);
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            // No one answers ffmpeg's questions (such as whether to overwrite a file): its input
            // ends at once, as the library's has no terminal.
            process.getOutputStream().close();
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[8192];
            while (output.read(buffer) != -1) {
                // ffmpeg's log is not kept
            }
            return process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
