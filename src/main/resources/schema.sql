CREATE TABLE IF NOT EXISTS analysis_linux_file_log (
    id          BIGINT      NOT NULL AUTO_INCREMENT,
    server_id   VARCHAR(64) DEFAULT NULL,
    file_time   VARCHAR(10) DEFAULT NULL,
    create_by   VARCHAR(64) DEFAULT NULL,
    create_time DATETIME    DEFAULT NULL,
    PRIMARY KEY (id)
);
