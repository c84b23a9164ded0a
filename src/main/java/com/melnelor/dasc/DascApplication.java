/*
 * Starts the Spring Boot application. Components, JPA entities and Spring Data repositories are
 * scanned across the whole com.melnelor package tree, and Spring's annotation-driven caching is
 * turned on.
 */
package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication(scanBasePackages = "com.melnelor")
@EnableCaching
@EntityScan("com.melnelor")
@EnableJpaRepositories("com.melnelor")
public class DascApplication {

    public static void main(String[] args) {
        SpringApplication.run(DascApplication.class, args);
    }
}
