// Plain stand-in for the hot-load agent: watches the lib and script folders and logs each file added or
// changed there; it redefines no class.
package com.windforce.framework.agent;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptHotLoadWatch {

    private static final Logger log = LoggerFactory.getLogger(ScriptHotLoadWatch.class);

    /** 任一目录不存在时抛出异常 */
    public static void start(String libPath, String scriptPath) throws Exception {
        WatchService watchService = FileSystems.getDefault().newWatchService();
        for (String path : new String[] {libPath, scriptPath}) {
            Paths.get(path).register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        }
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    WatchKey key = watchService.take();
                    for (WatchEvent<?> event : key.pollEvents()) {
                        log.info("热加载: {} {}", event.kind().name(), ((Path) key.watchable()).resolve((Path) event.context()));
                    }
                    key.reset();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "script-hot-load-watch");
        thread.setDaemon(true);
        thread.start();
    }
}
