package org.welvovel.core.server.startup;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.ResourceData;

/**
 * Starts the service: every resource, model, DAO, validator and metadata under org.welvovel is a
 * Spring bean.
 */
@SpringBootApplication(scanBasePackages = "org.welvovel")
public class ApiApplication {
    private static ResourceData resourceData;

    // Built once at start from the metadata of every table the program serves
    public ApiApplication(List<AbstractMetaData> metaData) {
        resourceData = new ResourceData(metaData);
    }

    public static void main(String[] args) {
        SpringApplication.run(ApiApplication.class, args);
    }

    public static ResourceData getResourceData() {
        return resourceData;
    }
}
