package iai.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * This Iterator overlays the XMLEventReader and allows to implement functionality that works on
 * only portions of the XML at one time. The abstract methods are called on the corresponding events
 * and the code is responsible for whatever it needs to do. The return type of the iterator is given
 * as a parameter.
 * 
 * 
 * @param <E> the return type of the iterator
 */
public abstract class XMLParserIterator<E> implements Iterator<E> {
  /**
   * Holds the element a subclass passed to setNext. null means nothing is pending, so null can
   * never be returned as an element.
   */
  private E next;
  private final XMLEventReader reader;
  private final FileInputStream inputStream;

  public XMLParserIterator(File file, String charset) throws FileNotFoundException,
      XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // External entities are not resolved, so entity declarations cannot pull in content from files
    // or URLs.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    inputStream = new FileInputStream(file);
    // The reader does not own this stream; calcNext closes it when the document is exhausted.
    reader = factory.createXMLEventReader(inputStream, charset);
  }

  public XMLParserIterator(String text) throws XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    this.reader = factory.createXMLEventReader(new StringReader(text));
    // null marks that there is no file stream to close.
    inputStream = null;
  }

  @Override
  public boolean hasNext() {
    // May consume events and fire process callbacks until an element is produced or input ends.
    calcNext();
    if (next == null) {
      return false;
    }
    return true;
  }

  @Override
  public E next() throws NoSuchElementException {
    calcNext();
    if (next == null)
      throw new NoSuchElementException();
    // Returns the pending element and clears the slot, so the next call parses forward.
    try {
      return next;
    } finally {
      next = null;
    }
  }

  protected boolean equals(EndElement ele, String sent) {
    // Only the local name is compared, ignoring namespace and prefix.
    return ele.getName().getLocalPart().equals(sent);
  }

  protected boolean equals(StartElement ele, String sent) {
    return ele.getName().getLocalPart().equals(sent);
  }

  protected String getAttribute(StartElement ele, String name) {
    // The QName has no namespace, so it matches only unqualified attributes. Returns null when the
    // attribute is absent.
    Attribute attr = ele.getAttributeByName(new QName(name));
    return (attr == null) ? null : attr.getValue();
  }

  protected String getText(Characters characters) {
    // Whitespace-only character data yields "".
    return characters.getData().trim();
  }

  /**
   * Process any pure character data events.
   * 
   * @param data
   */
  protected abstract void process(Characters data);

  /**
   * Close of an element.
   * 
   * @param element
   */
  protected abstract void process(EndElement element);

  /**
   * Parses element together with its attributes.
   * 
   * @param element
   */
  protected abstract void process(StartElement element);

  /**
   * Process a single XML event which is not start, end, or character.
   * 
   * @param event
   */
  protected abstract void process(XMLEvent event);

  /**
   * Subclasses call this from a process method to emit an element. calcNext stops right after that
   * event. Setting again before the element is consumed overwrites it.
   */
  protected void setNext(E next) {
    this.next = next;
  }

  private void calcNext() {
    if (next != null) {
      return;
    }
    try {
      // Pulls events one by one until a callback has set next or the reader runs out.
      while (true) {
        if (next != null) {
          return;
        }
        if (!reader.hasNext()) {
          reader.close();
          // the reader does not close the underlying file stream
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          return;
        }
        XMLEvent e = reader.nextEvent();
        switch (e.getEventType()) {
          case XMLEvent.START_ELEMENT:
            process(e.asStartElement());
            break;
          case XMLEvent.CHARACTERS:
            process(e.asCharacters());
            break;
          case XMLEvent.END_ELEMENT:
            process(e.asEndElement());
            break;
          default:
            process(e);
        }
      }
    } catch (XMLStreamException e) {
      try {
        reader.close();
      } catch (XMLStreamException closeError) {
        closeError.printStackTrace();
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException closeError) {
          closeError.printStackTrace();
        }
      }
      // Iterator methods cannot declare checked exceptions, so parse errors surface unchecked.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
