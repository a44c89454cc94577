package vallaria.core;

/** An amount of one item, fluid or other key, named by its KeyIdentifiers id. */
public record NamedAmount(String id, long amount) {
}
