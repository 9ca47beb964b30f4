package books;

/** A book of the app; book states refer to it and compare books by reference. */
public class Book {
}
